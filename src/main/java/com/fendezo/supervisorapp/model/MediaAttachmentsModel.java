/*
 * Response of getMediaAttachments: the MediaEntity records under "file_attachments", or null when
 * the key is missing.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.SerializedName;
import com.fendezo.supervisorapp.db.entities.MediaEntity;

import java.util.List;

public class MediaAttachmentsModel {
    @SerializedName("file_attachments")
    public List<MediaEntity> fileAttachments;
}
