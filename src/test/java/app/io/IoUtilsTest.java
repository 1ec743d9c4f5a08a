package app.io;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IoUtilsTest {

    /** Records whether it was flushed. */
    private static class FlushedOutput extends ByteArrayOutputStream {
        boolean flushed;

        @Override
        public void flush() {
            flushed = true;
        }
    }

    @Test
    public void copiesAllBytesAndStopsOnlyOnAnEarlyRefusal() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        FlushedOutput out = new FlushedOutput();
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), out, null, 30));
        assertArrayEquals(data, out.toByteArray());
        assertTrue(out.flushed);

        // Refusing at 0 % aborts; refusing at 80 % is past the 75 % mark and the copy goes on.
        assertFalse(IoUtils.copyStream(new ByteArrayInputStream(data), new ByteArrayOutputStream(),
                (current, total) -> false, 80));
        ByteArrayOutputStream late = new ByteArrayOutputStream();
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), late,
                (current, total) -> current < 80, 80));
        assertArrayEquals(data, late.toByteArray());

        IoUtils.closeQuietly(() -> {
            throw new IOException("close failed");
        });
        IoUtils.closeQuietly(null);
    }
}
