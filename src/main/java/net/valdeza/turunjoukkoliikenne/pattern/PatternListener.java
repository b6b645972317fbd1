package net.valdeza.turunjoukkoliikenne.pattern;

/**
 * Told by PatternInputView when the user has finished entering a code.
 */
public interface PatternListener {
    void onComplete();
}
