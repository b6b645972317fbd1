package sdk.api.core.model;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A file the backend keeps for the consumer (license text, terms ...): its id, MIME type, upload
 * time and content. Passed between screens as an Intent extra.
 * Keys: id, mimeType, uploadTime, content (Base64).
 */
public class ConsumerFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String mimeType;
    private final String uploadTime;
    private final byte[] content;

    public ConsumerFile(JSONObject json) {
        this.id = json.optString("id");
        this.mimeType = json.optString("mimeType");
        this.uploadTime = json.optString("uploadTime");
        String encoded = json.optString("content");
        this.content = encoded.isEmpty() ? new byte[0] : Base64.decode(encoded, Base64.DEFAULT);
    }

    /**
     * The files of a "consumergetfile" reply: its "files" array, or else the reply itself as one
     * file when it has "content", or its single "file" text (with "id" and "mimeType"); an empty
     * list when it has none of these.
     */
    public static ArrayList<ConsumerFile> listFrom(JSONObject reply) {
        ArrayList<ConsumerFile> files = new ArrayList<>();
        if (reply == null) {
            return files;
        }
        JSONArray array = reply.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject file = array.optJSONObject(i);
                if (file != null) {
                    files.add(new ConsumerFile(file));
                }
            }
        } else if (reply.has("content")) {
            files.add(new ConsumerFile(reply));
        } else if (reply.has("file")) {
            JSONObject file = new JSONObject();
            try {
                file.put("id", reply.optString("id"));
                file.put("mimeType", reply.optString("mimeType"));
                file.put("content", Base64.encodeToString(reply.optString("file").getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP));
            } catch (JSONException e) {
                return files;
            }
            files.add(new ConsumerFile(file));
        }
        return files;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Same as getContent().
     */
    public byte[] getData() {
        return content;
    }
}
