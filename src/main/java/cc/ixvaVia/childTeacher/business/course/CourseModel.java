/*
 * An AbstractModel subclass with only an empty constructor.
 */
package cc.ixvaVia.childTeacher.business.course;

import com.dorvivio.sdk.model.AbstractModel;

public class CourseModel extends AbstractModel {

	public CourseModel() {
	}

}
