package lib.kuaizhan.sohu.com.baselib.util;

import com.google.gson.Gson;

public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
