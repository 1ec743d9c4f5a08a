/*
 * Tests IoUtils.copyStream and closeQuietly. copyStream is fed in-memory or generated streams,
 * along with a listener that receives (current, total) byte counts. The tests show that it copies
 * every byte, flushes the output, returns false when the listener refuses early, and keeps copying
 * when the refusal comes past three quarters of the total. The second test repeats the late
 * refusal on a stream so large that a byte count times 100 overflows an int.
 */
package app.io;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IoUtilsTest {

    /** Records whether it was flushed. */
    private static class FlushedOutput extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream's own flush does nothing, so recording the call here is the only
         * way to observe it.
         */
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
        // With no listener and a 30-byte buffer, the 100 bytes arrive in chunks of at most 30, and
        // the result must still be the whole array.
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), out, null, 30));
        assertArrayEquals(data, out.toByteArray());
        assertTrue(out.flushed);

        // Refusing at 0 % aborts; refusing at 80 % is past the 75 % mark and the copy goes on.
        assertFalse(IoUtils.copyStream(new ByteArrayInputStream(data), new ByteArrayOutputStream(),
                (current, total) -> false, 80));
        ByteArrayOutputStream late = new ByteArrayOutputStream();
        // Trace: the listener accepts at 0, then refuses after the first 80-byte chunk at 80 of
        // 100, which is 80 %. Since that is past 75 %, the remaining 20 bytes still arrive.
        assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), late,
                (current, total) -> current < 80, 80));
        assertArrayEquals(data, late.toByteArray());

        // Passes only if closeQuietly swallows the IOException from close and accepts null without
        // throwing.
        IoUtils.closeQuietly(() -> {
            throw new IOException("close failed");
        });
        IoUtils.closeQuietly(null);
    }

    @Test
    public void aRefusalPastThreeQuartersOfALargeStreamIsIgnored() throws IOException {
        final int size = 30000000;
        // Produces 30,000,000 bytes without allocating them: read reports a count but never fills
        // the buffer, since only the amount is checked. available reports the bytes left, the way
        // ByteArrayInputStream does in the first test.
        InputStream generated = new InputStream() {
            int left = size;

            @Override
            public int read() {
                return left-- > 0 ? 7 : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (left <= 0) {
                    return -1;
                }
                int count = Math.min(len, left);
                left -= count;
                return count;
            }

            @Override
            public int available() {
                return left;
            }
        };
        // A one-element array, because the anonymous class below cannot assign a captured local
        // variable.
        long[] written = new long[1];
        OutputStream counting = new OutputStream() {
            @Override
            public void write(int b) {
                written[0]++;
            }

            @Override
            public void write(byte[] b, int off, int len) {
                written[0] += len;
            }
        };
        assertTrue(IoUtils.copyStream(generated, counting,
                (current, total) -> current * 100L / total <= 75, 32768));
        assertEquals(size, written[0]);
    }
}
