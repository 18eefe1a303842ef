/*
 * Defines the mod's two network messages on one channel: Snapshot travels from server to a client
 * and Control from a client to the server. init registers each message with its handler, after
 * which send and command push messages out. Both messages write their fields in a fixed order and
 * read them back in that same order, with shared helpers packing a UUID as two longs. On the
 * client, an arriving Snapshot is handed to the proxy; on the server, an arriving Control is
 * applied only to the sender's active missile.
 */
package net.obnevio.guidedairstrike.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.obnevio.guidedairstrike.GuidedAirstrikeMod;
import net.obnevio.guidedairstrike.entity.GuidedMissileEntity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public final class GuidanceNetwork {
    private static final SimpleNetworkWrapper CHANNEL =
            NetworkRegistry.INSTANCE.newSimpleChannel("guided_airstrike");
    public static final int START = 0;
    public static final int STATE = 1;
    public static final int END = 2;
    public static final int IMPACT = 3;

    private GuidanceNetwork() {
    }

    /**
     * Call this before send or command. Snapshot gets discriminator 0 and its handler runs on the
     * client; Control gets 1 and its handler runs on the server.
     */
    public static void init() {
        CHANNEL.registerMessage(SnapshotHandler.class, Snapshot.class, 0, Side.CLIENT);
        CHANNEL.registerMessage(ControlHandler.class, Control.class, 1, Side.SERVER);
    }

    public static void send(EntityPlayerMP player, Snapshot pack) {
        CHANNEL.sendTo(pack, player);
    }

    public static void command(Control command) {
        CHANNEL.sendToServer(command);
    }

    private static UUID readUuid(ByteBuf buf) {
        // Java evaluates arguments left to right, so the first long read becomes the most
        // significant half, matching the order writeUuid uses.
        return new UUID(buf.readLong(), buf.readLong());
    }

    private static void writeUuid(ByteBuf buf, UUID id) {
        // A null id throws here, so session must be set on both message types before they are
        // sent.
        buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public static final class Snapshot implements IMessage {
        /**
         * kind, link and warhead are written as single bytes and read back unsigned. A value
         * outside 0..255 is cut to its low byte: 300 arrives as 44, and -1 arrives as 255.
         */
        public int kind;
        public int id;
        public int age;
        public int ack;
        public int link;
        public int warhead;
        public UUID session;
        public double x;
        public double y;
        public double z;
        public double vx;
        public double vy;
        public double vz;
        public double launchX;
        public double launchY;
        public double launchZ;
        public float yaw;
        public float pitch;
        public float speed;
        public float yawRate;
        public float pitchRate;
        public boolean boosted;
        public boolean armed;

        @Override
        public void toBytes(ByteBuf b) {
            // The encoded size is fixed at 125 bytes: 1 + 4 + 16 (UUID) + 4 + 4 + 1 + 1 + 9
            // doubles × 8 + 5 floats × 4 + 2 booleans. fromBytes must read the same fields in the
            // same order, or every later field shifts.
            b.writeByte(kind).writeInt(id);
            writeUuid(b, session);
            b.writeInt(age).writeInt(ack).writeByte(link).writeByte(warhead)
                    .writeDouble(x).writeDouble(y)
                    .writeDouble(z).writeDouble(vx).writeDouble(vy).writeDouble(vz)
                    .writeDouble(launchX).writeDouble(launchY).writeDouble(launchZ)
                    .writeFloat(yaw).writeFloat(pitch).writeFloat(speed)
                    .writeFloat(yawRate).writeFloat(pitchRate)
                    .writeBoolean(boosted).writeBoolean(armed);
        }

        @Override
        public void fromBytes(ByteBuf b) {
            kind = b.readUnsignedByte();
            id = b.readInt();
            session = readUuid(b);
            age = b.readInt();
            ack = b.readInt();
            link = b.readUnsignedByte();
            warhead = b.readUnsignedByte();
            x = b.readDouble();
            y = b.readDouble();
            z = b.readDouble();
            vx = b.readDouble();
            vy = b.readDouble();
            vz = b.readDouble();
            launchX = b.readDouble();
            launchY = b.readDouble();
            launchZ = b.readDouble();
            yaw = b.readFloat();
            pitch = b.readFloat();
            speed = b.readFloat();
            yawRate = b.readFloat();
            pitchRate = b.readFloat();
            boosted = b.readBoolean();
            armed = b.readBoolean();
        }
    }

    public static final class Control implements IMessage {
        public int entityId;
        public int seq;
        public int clientTick;
        public int actions;
        public UUID session;
        public float yaw;
        public float pitch;

        /**
         * The channel creates an empty instance through this constructor on the receiving side and
         * then fills it with fromBytes.
         */
        public Control() {
        }

        public Control(int entityId, UUID session, int seq, int clientTick,
                       float yaw, float pitch, int actions) {
            this.entityId = entityId;
            this.session = session;
            this.seq = seq;
            this.clientTick = clientTick;
            this.yaw = yaw;
            this.pitch = pitch;
            this.actions = actions;
        }

        @Override
        public void toBytes(ByteBuf buf) {
            // The encoded size is fixed at 40 bytes: four ints, a 16-byte UUID and two floats, in
            // the same order that fromBytes reads them back.
            buf.writeInt(entityId);
            writeUuid(buf, session);
            buf.writeInt(seq)
                    .writeInt(clientTick)
                    .writeFloat(yaw)
                    .writeFloat(pitch)
                    .writeInt(actions);
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            entityId = buf.readInt();
            session = readUuid(buf);
            seq = buf.readInt();
            clientTick = buf.readInt();
            yaw = buf.readFloat();
            pitch = buf.readFloat();
            actions = buf.readInt();
        }
    }

    public static final class SnapshotHandler implements IMessageHandler<Snapshot, IMessage> {
        @Override
        public IMessage onMessage(Snapshot packet, MessageContext context) {
            // Returning null sends no reply. What the proxy does with the packet is left to the
            // proxy.
            GuidedAirstrikeMod.proxy.receive(packet);
            return null;
        }
    }

    public static final class ControlHandler implements IMessageHandler<Control, IMessage> {
        @Override
        public IMessage onMessage(Control packet, MessageContext context) {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // The lookup and control run inside the lambda passed here, not directly in onMessage.
            player.func_71121_q().func_152344_a(() -> {
                GuidedMissileEntity missile = GuidedMissileEntity.getActiveMissile(player);
                // A packet whose entityId does not match the sender's current missile, or that
                // arrives when the sender has none, is dropped without a reply.
                if (missile != null && missile.func_145782_y() == packet.entityId) {
                    missile.acceptControl(player, packet);
                }
            });
            return null;
        }
    }
}
