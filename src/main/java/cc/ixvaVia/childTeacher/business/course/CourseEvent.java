/*
 * An event class that holds no data and defines no behavior.
 */
package cc.ixvaVia.childTeacher.business.course;

public class CourseEvent {
}
