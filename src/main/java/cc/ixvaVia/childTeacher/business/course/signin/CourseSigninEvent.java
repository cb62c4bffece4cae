/*
 * Network event that carries either the queried sign-in list or the result of a sign-in
 * submission.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

import com.dorvivio.sdk.event.base.BaseNetEvent;

import java.util.List;

public class CourseSigninEvent extends BaseNetEvent<List<CourseSignin>> {
    public boolean isAdd;
    public boolean isSuccessful;
    public int submitStatus;
}
