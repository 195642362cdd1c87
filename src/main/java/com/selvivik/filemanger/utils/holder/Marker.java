package com.selvivik.filemanger.utils.holder;

/**
 * Has no state, so only its type or identity can carry meaning.
 */
public class Marker {
}
