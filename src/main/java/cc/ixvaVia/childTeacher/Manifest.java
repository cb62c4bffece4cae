/*
 * Holds the custom permission name strings that the app declares, as constants grouped in a nested
 * permission class.
 */
package cc.ixvaVia.childTeacher;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cc.ixvaVia.childTeacher.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="cc.ixvaVia.childTeacher.permission.JPUSH_MESSAGE";
    }
}
