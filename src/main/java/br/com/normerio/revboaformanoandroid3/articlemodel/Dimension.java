/*
 * Mutable width-and-height pair with value equality, used by the readers for a folio's target size
 * and for each asset's size, so two dimensions with the same numbers compare and hash alike.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

/**
 * A width and height in page units (points for PDF, pixels for raster images).
 */
public class Dimension {

    public int width;
    public int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Dimension)) {
            return false;
        }
        Dimension other = (Dimension) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // For 10x20 the hash is 31*10+20 = 330; dimensions that are equal always give the same
        // hash.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
