/*
 * Holds one child's sign-in row for a course; equality and hash use babyid alone, so a
 * CourseSignin built from only a babyid finds its matching row in list lookups.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

public class CourseSignin {
    public String id;
    public String babyid;
    public String title;
    public String thumb;
    public int status;

    public CourseSignin() {

    }

    public CourseSignin(String babyid) {
        this.babyid = babyid;
    }

    @Override
    public boolean equals(Object other) {
        CourseSignin obj = (CourseSignin) other;
        return this.babyid.equals(obj.babyid);
    }

    @Override
    public int hashCode() {
        return this.babyid.hashCode();
    }
}
