package com.fenletro.media;

import com.fenletro.mcore.pack_data;

/**
 * An event of the engine or a result of a channel control. type names it (e.g. "link", "close",
 * "query"), code gives the outcome (e.g. "linked", "succeed") and data carries JSON text. chl is set
 * on engine events and null on the results MediaEngine makes itself.
 */
public class MediaEngineEvent extends pack_data {
    public String type;
    public String code;
    public int status;
    public String data;
    public Chl chl;

    public static class Chl extends pack_data {
        public int id;
    }
}
