package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/** A live room of the site: its owner's chat user name, its id and its stream address. */
public class LiveData {

    public String OwnerId;
    public String RoomId;
    public String QPPublishUrl;

}
