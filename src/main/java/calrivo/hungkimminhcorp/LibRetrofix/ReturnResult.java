package calrivo.hungkimminhcorp.LibRetrofix;

/**
 * Two uses. As the Gson body of a RestInterface call it holds the one "<Name>Result" field that the
 * service sends: the inner result as a JSON string. As the result of WebServicesRetrofix.parse it
 * holds that inner result's ErrorCode, ErrorMessage and typed Data.
 */
public class ReturnResult {
    private String GetAppFeatureListResult;
    private String GetAppInfoResult;
    private String GetBookByBookSetResult;
    private String GetBookInfoResult;
    private String GetBookPageResult;
    private int ErrorCode;
    private String ErrorMessage;
    private Object Data;

    public String getGetAppFeatureListResult() {
        return GetAppFeatureListResult;
    }

    public String getGetAppInfoResult() {
        return GetAppInfoResult;
    }

    public String getGetBookByBookSetResult() {
        return GetBookByBookSetResult;
    }

    public String getGetBookInfoResult() {
        return GetBookInfoResult;
    }

    public String getGetBookPageResult() {
        return GetBookPageResult;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }
}
