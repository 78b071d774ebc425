/*
 * Mutable holder for a single Parse object; the field is null until it is assigned.
 */
package app.events;

import com.parse.ParseObject;

public class ParseObjectHolder {
    public ParseObject parseObject;
}
