/*
 * Holds the parsed update file; every value, including Alert and IsOnlineUpdate, is a String, so a
 * check such as Alert against "0" is a string comparison.
 */
package version;

/**
 * The update file: {"Alert":"0","Msg":..,"Results":{"Version","DownUrl","ReleaseNotes","IsOnlineUpdate"}}.
 * Alert other than "0" means the system is under maintenance, with Msg as the notice.
 */
public class UpdataBean {
    /**
     * Field names keep the file's capitalised keys, so a parser that matches keys to field names
     * fills them.
     */
    private String Alert;
    private String Msg;
    private ResultsBean Results;

    public String getAlert() {
        return Alert;
    }

    public String getMsg() {
        return Msg;
    }

    public ResultsBean getResults() {
        return Results;
    }

    public static class ResultsBean {
        private String Version;
        private String DownUrl;
        private String ReleaseNotes;
        private String IsOnlineUpdate;

        public String getVersion() {
            return Version;
        }

        public String getDownUrl() {
            return DownUrl;
        }

        public String getReleaseNotes() {
            return ReleaseNotes;
        }

        public String getIsOnlineUpdate() {
            return IsOnlineUpdate;
        }
    }
}
