/*
 * Callback interface with the single method onBindService, taking no arguments.
 */
package cc.ixvaVia.childTeacher.help;

public interface ICYBindServiceListener {
    void onBindService();

}
