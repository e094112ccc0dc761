/*
 * Page image held in a raster image file; it adds nothing to Asset.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

public class RasterAsset extends Asset {
}
