/*
 * A banner whose content is a dynamic content folder; it adds no members of its own.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class DynamicBannerDescriptor extends DynamicContentDescriptor {
}
