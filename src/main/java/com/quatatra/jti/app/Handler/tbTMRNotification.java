/*
 * Plain holder for one notification record: numeric ids, title, body, sender, tag and a sent flag.
 */
package com.quatatra.jti.app.Handler;

public class tbTMRNotification {
    public int id ;
    public int tmr_id ;
    public String notification_body   ;
    public String notification_title   ;
    public String notification_from   ;
    public String notification_tag   ;
    public boolean is_sent   ;
}
