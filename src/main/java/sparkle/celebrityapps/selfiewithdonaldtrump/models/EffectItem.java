package sparkle.celebrityapps.selfiewithdonaldtrump.models;

/**
 * An asset image offered as a sticker; selected marks it to be added on the next tap.
 */
public class EffectItem {

    /**
     * Relative to the assets root, for example "celebrity/c2.png".
     */
    public String path;

    public boolean selected;
}
