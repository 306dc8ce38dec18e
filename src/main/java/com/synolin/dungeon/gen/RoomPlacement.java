package com.synolin.dungeon.gen;

import com.synolin.dungeon.room.RoomMarker;
import com.synolin.dungeon.room.RoomSocket;
import com.synolin.dungeon.room.RoomTemplate;
import com.synolin.dungeon.room.SocketDir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_3492;

/**
 * Placement concret d'un {@link RoomTemplate} : position de collage, rotation,
 * données de placement (rotation, sans miroir, pivot à l'origine), coordonnées
 * monde de ses sockets et marqueurs, boîte englobante, et test de chevauchement.
 *
 * <p>Les coordonnées locales sont tournées autour de l'origine puis décalées de
 * {@code placePos}; la boîte englobante est calculée à partir des coins tournés.
 */
public final class RoomPlacement {

    /** Un socket ramené en coordonnées monde, avec sa direction sortante effective. */
    public record WorldSocket(class_2338 pos, SocketDir dir) {}

    /** Un marqueur ramené en coordonnées monde. */
    public record WorldMarker(RoomMarker.Role role, class_2338 pos) {}

    private final RoomTemplate room;
    private final class_2338 placePos;
    private final class_2470 rotation;
    private final class_3492 data;
    private final class_2338 min;
    private final class_2338 max;
    private final List<WorldSocket> sockets = new ArrayList<>();
    private final List<WorldMarker> markers = new ArrayList<>();

    public RoomPlacement(RoomTemplate room, class_2338 placePos, class_2470 rotation) {
        this.room = room;
        this.placePos = placePos.method_10062();
        this.rotation = rotation;
        // No mirror and an origin pivot match toWorld, which rotates local positions about the
        // origin. With another pivot or a mirror, the pasted blocks would not line up with the
        // computed sockets and box.
        this.data = new class_3492()
            .method_15123(rotation)
            .method_15125(class_2415.field_11302)
            .method_15119(class_2338.field_10980);

        // Socket directions get the same rotation as their positions, so tryAttach can match them
        // against neighbours in world space.
        for (RoomSocket s : room.sockets()) {
            class_2338 wp = toWorld(s.localPos());
            class_2350 wd = RotationUtil.rotate(s.dir().direction(), rotation);
            sockets.add(new WorldSocket(wp, SocketDir.fromDirection(wd)));
        }
        for (RoomMarker m : room.markers()) {
            markers.add(new WorldMarker(m.role(), toWorld(m.localPos())));
        }

        // Corner coordinates are size minus one: a size of 5 gives corners 0 and 4. The resulting
        // min and max are inclusive.
        int sx = room.size().method_10263() - 1;
        int sy = room.size().method_10264() - 1;
        int sz = room.size().method_10260() - 1;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // All eight corners are rotated because, after rotation, placePos is not necessarily the
        // min corner. Taking the extremes gives the world box for any of the four rotations.
        for (int cx : new int[] {0, sx})
            for (int cy : new int[] {0, sy})
                for (int cz : new int[] {0, sz}) {
                    class_2338 w = toWorld(new class_2338(cx, cy, cz));
                    minX = Math.min(minX, w.method_10263()); maxX = Math.max(maxX, w.method_10263());
                    minY = Math.min(minY, w.method_10264()); maxY = Math.max(maxY, w.method_10264());
                    minZ = Math.min(minZ, w.method_10260()); maxZ = Math.max(maxZ, w.method_10260());
                }
        this.min = new class_2338(minX, minY, minZ);
        this.max = new class_2338(maxX, maxY, maxZ);
    }

    /** Coordonnée relative au gabarit -> coordonnée monde après collage. */
    private class_2338 toWorld(class_2338 local) {
        return local.method_10070(rotation).method_10081(placePos);
    }

    public RoomTemplate room() { return room; }
    public class_2338 placePos() { return placePos; }
    public class_2470 rotation() { return rotation; }
    public class_3492 placementData() { return data; }
    public class_2338 min() { return min; }
    public class_2338 max() { return max; }
    public List<WorldSocket> sockets() { return sockets; }
    public List<WorldMarker> markers() { return markers; }

    /** Vrai si les boîtes englobantes (murs inclus) se chevauchent : test de collision dur. */
    public boolean overlaps(RoomPlacement other) {
        // Both sides are inclusive, so boxes that share one wall plane collide. A box with max x
        // 10 overlaps one with min x 10, so neighbouring modules can never share a wall.
        return min.method_10263() <= other.max.method_10263()
            && max.method_10263() >= other.min.method_10263()
            && min.method_10264() <= other.max.method_10264()
            && max.method_10264() >= other.min.method_10264()
            && min.method_10260() <= other.max.method_10260()
            && max.method_10260() >= other.min.method_10260();
    }

    /** Vrai si la boîte entière tient dans les bornes d'une zone (deux coins absolus). */
    public boolean within(class_2338 boundsMin, class_2338 boundsMax) {
        return min.method_10263() >= boundsMin.method_10263()
            && max.method_10263() <= boundsMax.method_10263()
            && min.method_10264() >= boundsMin.method_10264()
            && max.method_10264() <= boundsMax.method_10264()
            && min.method_10260() >= boundsMin.method_10260()
            && max.method_10260() <= boundsMax.method_10260();
    }
}
