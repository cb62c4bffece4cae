/*
 * A network event whose result payload is a list of Course objects.
 */
package cc.ixvaVia.childTeacher.business.course;

import com.dorvivio.sdk.event.base.BaseNetEvent;

import java.util.List;

public class CourseListEvent extends BaseNetEvent<List<Course>>{
}
