package sdk.internal.core.ad;

/**
 * The ad types that the content's "type" field holds.
 */
public enum AdType {
    SPLASH(1),
    SQUARE(2),
    SQUARE_GROUP(3);

    public final int value;

    AdType(int value) {
        this.value = value;
    }
}
