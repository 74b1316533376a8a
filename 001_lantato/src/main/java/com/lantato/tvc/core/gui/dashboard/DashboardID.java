/*
 * Identifies a dashboard instance by a counter shared across the process, a creation timestamp and
 * a nesting position, and converts it to and from text. push and root move along the nesting but
 * keep number and timestamp, so nested contexts of one dashboard share its identity.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;

public class DashboardID {

    private static final Logger logger = Logger.getLogger(DashboardID.class);

    /**
     * Shared by all instances; nextNumber is synchronized so concurrent create calls get distinct
     * numbers.
     */
    private static int count = 0;

    private final int number;
    private final long timestamp;
    private final int position;

    private DashboardID(int number, long timestamp, int position){
        this.number = number;
        this.timestamp = timestamp;
        this.position = position;
    }

    public static DashboardID create(){
        return new DashboardID(nextNumber(), System.currentTimeMillis(), 0);
    }

    private synchronized static int nextNumber(){
        return count ++;
    }

    public DashboardID push(){
        return new DashboardID(number, timestamp, position+1);
    }

    public DashboardID root(){
        if(position == 0){
            return this;
        }
        return new DashboardID(number, timestamp, 0);
    }

    public int getUniqueNumber(){
        return number;
    }

    public long getTimeStamp(){
        return timestamp;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The text is "d:", then the number, "@" and the timestamp, plus "/" and the position only
     * when the position is above 0. E.g. number 3, timestamp 12345 and position 2 give
     * "d:3@12345/2", while position 0 gives "d:3@12345".
     */
    public String toString(){
        StringBuilder s = new StringBuilder();
        s.append("d:").append(number).append("@").append(timestamp);
        if(position > 0){
            s.append("/").append(position);
        }
        return s.toString();
    }

    /**
     * Inverse of toString: a missing "d:" prefix or "@", or any non-numeric part, leads to
     * ParseException; e.g. "d:3@12345" parses with position 0.
     */
    public static DashboardID parse(String id) throws ParseException {
        try {
            if(!id.startsWith("d:")) {
                throw new ParseException("not a dashboard id", 0);
            }
            int at = id.indexOf('@');
            if(at == -1) {
                throw new ParseException("not a dashboard id", 0);
            }
            int number = Integer.parseInt(id.substring(2, at));

            int slash = id.indexOf('/', at+1);
            if(slash == -1) {
               long timestamp = Long.parseLong(id.substring(at+1));
               return new DashboardID(number, timestamp, 0);
            }

            long timestamp = Long.parseLong(id.substring(at+1, slash));

            int position = Integer.parseInt(id.substring(slash+1));

            return new DashboardID(number, timestamp, position);
        } catch(NumberFormatException e) {
           logger.error(e,e);
           throw new ParseException("not a dashboard id", 0);
        }
    }
}
