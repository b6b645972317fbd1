package sdk.api.core.model;

import android.util.Base64;

import org.json.JSONObject;

import java.io.Serializable;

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
