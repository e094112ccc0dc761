/*
 * Layout entity data: the type, cells per line, margins and gutter as strings, the cell aspect
 * ratio, the background color and image flag, and optional inline card templates. A null boxed
 * field was absent.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.List;

public class LayoutDescriptor extends EntityDescriptor {

    public String layoutType;
    public Integer cellsPerLine;
    public String lateralMargin;
    public String topMargin;
    public String gutter;
    public Float cellAspectRatio;
    public Integer backgroundColor;
    public Boolean useBackgroundImage;

    /**
     * Inline (full) card templates; null when the layout only links them.
     */
    public List<CardTemplateDescriptor> cardTemplates;
}
