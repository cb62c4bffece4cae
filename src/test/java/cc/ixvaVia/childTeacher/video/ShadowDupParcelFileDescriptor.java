package cc.ixvaVia.childTeacher.video;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

import android.os.ParcelFileDescriptor;

/**
 * Test shadow: Robolectric's ParcelFileDescriptor.dup(FileDescriptor) copies the data into a temp file, and its
 * getFd() reads a field java.io does not open to the tests. Here dup opens a new descriptor on the same file, as
 * dup(2) shares it on a device, and getFd reports the descriptor's number.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDupParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor fd) throws IOException {
        return ParcelFileDescriptor.open(new File("/proc/self/fd/" + number(fd)).getCanonicalFile(),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    @Implementation
    protected int getFd() {
        return number(getFileDescriptor());
    }

    private static int number(FileDescriptor fd) {
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        try {
            return unsafe.getInt(fd, unsafe.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd")));
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
