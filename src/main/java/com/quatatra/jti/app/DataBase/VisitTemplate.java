/*
 * Stores the id, outlet, route, sequence and schedule fields of one visit template exactly as
 * passed to the constructor, with no conversion.
 */
package com.quatatra.jti.app.DataBase;

public class VisitTemplate {
    public int VisitTemplateId ;
    public int VisitTemplateOutlet ;
    public int VisitTemplateRoute ;
    public int VisitTemplateSequence ;
    /**
     * The day of week is kept as text while VisittemplateWeek and VisitTemplateDay are ints, and
     * nothing checks that the three agree or fall in any range.
     */
    public String  VisitTemplateDayofWeek  ;
    public int VisittemplateWeek  ;
    public int VisitTemplateDay ;
    public String VisitTemplateSubRoute;

    public VisitTemplate(int _VisitTemplateId, int _VisitTemplateOutlet, int _VisitTemplateRoute, int _VisitTemplateSequence
            , String _VisitTemplateDayofWeek, int _VisittemplateWeek, int _VisitTemplateDay, String _VisitTemplateSubRoute) {
        VisitTemplateId = _VisitTemplateId;
        VisitTemplateOutlet = _VisitTemplateOutlet;
        VisitTemplateRoute = _VisitTemplateRoute ;
        VisitTemplateSequence = _VisitTemplateSequence ;
        VisitTemplateDayofWeek = _VisitTemplateDayofWeek;
        VisittemplateWeek = _VisittemplateWeek;
        VisitTemplateDay = _VisitTemplateDay;
        VisitTemplateSubRoute = _VisitTemplateSubRoute ;
    }
}
