package com.lorsavex.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The recorded segments of a camera, as GET /API/cameras/{cid}/videos answers them. The answer is
 * handed back unchanged to the platform to download a record, so it is kept whole as read.
 */
@JsonAdapter(RecordSection.Adapter.class)
public class RecordSection {
    private JsonElement json;

    public String toGson() {
        return new Gson().toJson(json);
    }

    static class Adapter extends TypeAdapter<RecordSection> {
        private final TypeAdapter<JsonElement> elementAdapter = new Gson().getAdapter(JsonElement.class);

        @Override
        public void write(JsonWriter out, RecordSection value) throws IOException {
            elementAdapter.write(out, value == null ? null : value.json);
        }

        @Override
        public RecordSection read(JsonReader in) throws IOException {
            RecordSection section = new RecordSection();
            section.json = elementAdapter.read(in);
            return section;
        }
    }
}
