/*
 * A plain holder that VisitasViewModel fills from one Gestion row, with photos gathered from the
 * Fotografias rows that point at it; every text field is the row's string as stored.
 */
package app.events.models;

import com.parse.ParseFile;

import java.util.List;

/**
 * A closed client visit as the visits list shows it: who, where and when, what was done, the
 * signature file and the photos.
 */
public class Visit {
    public String client;
    public String advisor;
    public String date;
    public String checkInTime;
    public String checkOutTime;
    public String management;
    public String amount;
    public String detail;
    public String order;
    public ParseFile signature;
    public List<ParseFile> photos;
}
