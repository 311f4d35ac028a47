package com.fenletro.mcore;

/**
 * Base of the media engine's data packs (MediaEnginePackType, MediaEngineVideo and the others).
 */
public class pack_data {
}
