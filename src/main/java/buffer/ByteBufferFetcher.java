package buffer;

import androidx.annotation.g0_2;

import com.bumptech.glide.load.data.e_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A simple {@link e_2} that provides the {@link ByteBuffer} itself.
 */
public class ByteBufferFetcher implements e_2<ByteBuffer> {

    /**
     * The same buffer instance is handed out on every load, so its position is shared state.
     */
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Holds nothing that needs releasing, so cleanup has nothing to do.
     */
    @Override
    public void b() {
        // Do nothing.
    }

    /**
     * Rewinds to 0 so each load reads from the start. The Buffer cast avoids binding to
     * ByteBuffer's covariant position(int), which Java 8 runtimes lack.
     */
    @g0_2
    @Override
    public ByteBuffer a() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Creates a new fetcher per data buffer.
     */
    public static class Factory implements e_2.a_2<ByteBuffer> {

        @g0_2
        @Override
        public e_2<ByteBuffer> b(ByteBuffer data) {
            return new ByteBufferFetcher(data);
        }

        @g0_2
        @Override
        public Class<ByteBuffer> a() {
            return ByteBuffer.class;
        }
    }
}
