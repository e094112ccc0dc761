/*
 * Comparable key for the render scheduler: a smaller distance sorts first, and equal distances
 * fall back to the ContentType declaration order.
 */
package br.com.normerio.revboaformanoandroid3.content;

/**
 * Order of rendering work: content nearer the visible page first, then by content type.
 */
public class LoadPriority implements Comparable<LoadPriority> {

    public enum ContentType {
        PAGE
    }

    private final ContentType _contentType;
    private final int _distance;

    public LoadPriority(ContentType contentType, int distance) {
        _contentType = contentType;
        _distance = distance;
    }

    @Override
    public int compareTo(LoadPriority other) {
        if (_distance != other._distance) {
            // Distance alone decides when it differs, e.g. distance 0 comes before 3 whatever the
            // content types.
            return _distance < other._distance ? -1 : 1;
        }
        return _contentType.compareTo(other._contentType);
    }
}
