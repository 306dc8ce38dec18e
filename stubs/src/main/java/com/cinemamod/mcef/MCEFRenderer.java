// Stand-in for the host: com.cinemamod.mcef.MCEFRenderer
package com.cinemamod.mcef;

import java.util.concurrent.atomic.AtomicInteger;

/** The browser's texture: an id while the browser is open, 0 once it is closed. */
public class MCEFRenderer {
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1000);

    private int textureId = NEXT_TEXTURE.getAndIncrement();

    public int getTextureID() {
        return textureId;
    }

    void cleanup() {
        textureId = 0;
    }
}
