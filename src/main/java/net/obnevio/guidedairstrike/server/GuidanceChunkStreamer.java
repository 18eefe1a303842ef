/*
 * Streams a square of chunks around a chosen center to one player, tracking which chunks that
 * player was sent in a set the caller keeps. update sends SUpdateChunkPositionPacket for the new
 * center, drops positions outside the new square and sends chunk and light data for new ones, or
 * for all of them when refreshing. restore does the same around the player's own position, then
 * empties the set so the next update starts afresh.
 */
package net.obnevio.guidedairstrike.server;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.play.server.SChunkDataPacket;
import net.minecraft.network.play.server.SUpdateChunkPositionPacket;
import net.minecraft.network.play.server.SUpdateLightPacket;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;

public final class GuidanceChunkStreamer {
    private GuidanceChunkStreamer() {
    }

    public static void update(ServerPlayerEntity player, ServerWorld level, ChunkPos center, Set<ChunkPos> streamedChunks, boolean refreshExistingChunks) {
        int radius = viewDistance(player);
        // On the first call the set is filled with the square around the player's own position, so
        // those chunks count as already present and are dropped once they fall outside.
        if (streamedChunks.isEmpty()) {
            streamedChunks.addAll(square(new ChunkPos(player.func_233580_cy_()), radius));
        }

        player.field_71135_a.func_147359_a(new SUpdateChunkPositionPacket(center.field_77276_a, center.field_77275_b));
        Set<ChunkPos> desired = square(center, radius);
        // Loops over a copy because entries are removed from streamedChunks inside the loop.
        for (ChunkPos old : new HashSet<>(streamedChunks)) {
            if (!desired.contains(old)) {
                player.func_213845_a(old);
                streamedChunks.remove(old);
            }
        }

        for (ChunkPos chunkPos : desired) {
            // add returns false for chunks already sent; those are skipped unless
            // refreshExistingChunks is set.
            boolean newlyVisible = streamedChunks.add(chunkPos);
            if (!newlyVisible && !refreshExistingChunks) {
                continue;
            }
            sendChunk(player, level, chunkPos);
        }
    }

    public static void restore(ServerPlayerEntity player, ServerWorld level, Set<ChunkPos> streamedChunks) {
        ChunkPos center = new ChunkPos(player.func_233580_cy_());
        player.field_71135_a.func_147359_a(new SUpdateChunkPositionPacket(center.field_77276_a, center.field_77275_b));
        // An empty set means nothing was streamed, so only the center packet is needed.
        if (streamedChunks.isEmpty()) {
            return;
        }

        Set<ChunkPos> restore = square(center, viewDistance(player));
        for (ChunkPos old : new HashSet<>(streamedChunks)) {
            if (!restore.contains(old)) {
                player.func_213845_a(old);
                streamedChunks.remove(old);
            }
        }
        for (ChunkPos chunkPos : restore) {
            if (streamedChunks.add(chunkPos)) {
                sendChunk(player, level, chunkPos);
            }
        }
        // Cleared so a later update seeds the set again from the player's position.
        streamedChunks.clear();
    }

    private static int viewDistance(ServerPlayerEntity player) {
        // The radius is at least 2; a value of 10 gives a 21 by 21 square of 441 chunks.
        return Math.max(2, player.field_71133_b.func_184103_al().func_72395_o());
    }

    private static void sendChunk(ServerPlayerEntity player, ServerWorld level, ChunkPos chunkPos) {
        Chunk chunk = level.func_212866_a_(chunkPos.field_77276_a, chunkPos.field_77275_b);
        player.func_213844_a(
                chunkPos,
                new SChunkDataPacket(chunk, 65535),
                new SUpdateLightPacket(chunkPos, level.func_72863_F().func_212863_j_(), true)
        );
    }

    /**
     * Builds all (2r+1) squared positions; radius 2 around (0,0) covers x and z from -2 to 2,
     * which is 25 chunks.
     */
    private static Set<ChunkPos> square(ChunkPos center, int radius) {
        Set<ChunkPos> chunks = new HashSet<>();
        for (int x = center.field_77276_a - radius; x <= center.field_77276_a + radius; x++) {
            for (int z = center.field_77275_b - radius; z <= center.field_77275_b + radius; z++) {
                chunks.add(new ChunkPos(x, z));
            }
        }
        return chunks;
    }
}
