/*
 * Supplies a ByteBuffer again and again by moving its position back to the start before each
 * hand-out; the nested Factory creates one such rewinder per buffer, and the type it reports lets
 * the rewinder be matched to ByteBuffer data.
 */
package buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A simple {@link DataRewinder} that provides the {@link ByteBuffer} itself.
 */
public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {

    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        // The buffer is stored as given with no null check, so a null only fails later when
        // rewindAndGet touches it.
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    /**
     * Returns the same buffer object each time with position 0 and the limit unchanged; the cast
     * to Buffer calls the base-class position method, so the call also links on runtimes where
     * ByteBuffer has no such override.
     */
    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Each build call wraps the given buffer in a new rewinder, so two rewinders built over one
     * buffer share its position.
     */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferFetcher(data);
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            // The class returned here is what ties this factory to ByteBuffer data.
            return ByteBuffer.class;
        }
    }
}
