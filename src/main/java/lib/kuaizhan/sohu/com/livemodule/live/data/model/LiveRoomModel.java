package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/** The room the server created, as it will stand in the site's live list. */
public class LiveRoomModel extends LiveData {

}
