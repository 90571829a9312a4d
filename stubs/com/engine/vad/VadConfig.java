package com.engine.vad;

/**
 * Stand-in for the speech-scoring SDK's VadConfig (not served by any registry): the name of the
 * silence-detection resource file.
 */
public class VadConfig {
    public static String resourceName;
}
