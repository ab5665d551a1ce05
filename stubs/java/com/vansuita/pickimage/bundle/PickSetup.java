// Stand-in for PickImage (not served here): options of the pick dialog.
package com.vansuita.pickimage.bundle;

import java.io.Serializable;

public class PickSetup implements Serializable {

    private String title = "Choose";
    private boolean flip;

    public PickSetup setFlip(boolean flip) {
        this.flip = flip;
        return this;
    }

    public boolean isFlipped() {
        return flip;
    }

    public String getTitle() {
        return title;
    }
}
