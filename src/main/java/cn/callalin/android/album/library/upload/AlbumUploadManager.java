package cn.callalin.android.album.library.upload;

/**
 * 相册上传所用的用户凭证：网页通过 /native/uploadAlbum（/uploadAlbum）传入当前用户的 token
 */
public class AlbumUploadManager {

    private static volatile String userToken;

    private AlbumUploadManager() {
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    public static String getUserToken() {
        return userToken;
    }
}
