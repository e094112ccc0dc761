package br.com.normerio.revboaformanoandroid3.utils;

/**
 * Identifies the operation that changes a model object. Each operation holds its own key, and a
 * key is equal only to itself.
 */
public final class ModificationKey {
}
