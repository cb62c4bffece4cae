package cc.ixvaVia.childTeacher.attendance;

import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.constant.URLs;

/** Signs children in today straight at the backend (a teacher's earlier sign-in, as the state a test starts from). */
final class Sign {

    private Sign() {
    }

    static void in(String babyIds) throws Exception {
        TestSession.post(URLs.signMethodUrl, "type=signin&sign_in_baby=" + babyIds);
    }
}
