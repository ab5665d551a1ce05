package co.beltenor.core.engine.models;

/**
 * A preset ride comment from GET presets.
 */
public class Comment {

    private String presetText;

    public String getPresetText() {
        return presetText;
    }
}
