/*
 * create returns a new Operation each call; getStringForLogging gives text for log lines.
 */
package br.com.normerio.revboaformanoandroid3.operation;

/**
 * Makes an operation on demand, for lists and buckets that build their steps late.
 */
public interface OperationCreator {

    Operation create();

    String getStringForLogging();
}
