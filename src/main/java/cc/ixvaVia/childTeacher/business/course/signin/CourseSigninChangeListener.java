/*
 * Callback handed a list of baby ids together with one int status.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

import java.util.List;

public interface CourseSigninChangeListener {
    void onSigninChanged(List<String> babyids, int status);
}
