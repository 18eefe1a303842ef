// Stand-in for Fabric API's payload type registry: the codec of each payload id, per direction, used by the
// in-process loopback to write a payload with its id into bytes and read it back on the other side.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();
    private final Map<class_2960, Entry<?>> codecs = new HashMap<>();

    private record Entry<T extends class_8710>(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /**
     * Returns nothing in this stub, unlike Fabric API, whose register hands back the registered
     * payload type and codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.comp_2242())) throw new IllegalArgumentException("Payload type already registered: " + id.comp_2242());
        @SuppressWarnings("unchecked") class_9139<? super class_9129, T> cast = (class_9139<? super class_9129, T>) codec;
        codecs.put(id.comp_2242(), new Entry<>(id, cast));
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        Entry<class_8710> entry = (Entry<class_8710>) codecs.get(payload.method_56479().comp_2242());
        if (entry == null) throw new IllegalStateException("Payload type not registered: " + payload.method_56479().comp_2242());
        class_9129 buf = new class_9129(Unpooled.buffer());
        buf.method_10814(entry.id().comp_2242().toString());
        entry.codec().encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    public class_8710 decode(byte[] bytes) {
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        class_2960 id = class_2960.method_60654(buf.method_19772());
        Entry<?> entry = codecs.get(id);
        if (entry == null) throw new IllegalStateException("Payload type not registered: " + id);
        class_8710 payload = entry.codec().decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return payload;
    }
}
