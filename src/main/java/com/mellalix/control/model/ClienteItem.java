/*
 * Filled by ClientesViewModel, which sets usuario from each Clientes row's Usuario pointer;
 * getCliente reads cliente.
 */
package com.mellalix.control.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;

/**
 * A client of the zone with its advisor, the user in its Usuario field. Lists of them travel in
 * navigation arguments as a Serializable.
 */
public class ClienteItem implements Serializable {
    public ParseObject cliente;
    public ParseUser usuario;

    public ParseObject getCliente() {
        return cliente;
    }
}
