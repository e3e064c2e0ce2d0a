/*
 * Data holder for one message, set through setters and read through getters with no checks or
 * conversion; int fields start at 0 and String fields start at null until set.
 */
package hk.fendetia.entity;

public class Message {

    private int id;
    private String cn_content;
    private String hk_content;
    private String en_content;
    /**
     * An int rather than a boolean; whatever value is set is returned unchanged, and it starts at
     * 0.
     */
    private int    showImage;
    private String image;

    private int    agent_id;
    /**
     * Kept as the raw text given to the setter; nothing here parses it as a date.
     */
    private String updated_at;


    public void setId(int id) {
        this.id = id;
    }


    public void setCn_content(String cn_content) {
        this.cn_content = cn_content;
    }


    public void setHk_content(String hk_content) {
        this.hk_content = hk_content;
    }


    public void setEn_content(String en_content) {
        this.en_content = en_content;
    }

    public void setShowImage(int showImage) {
        this.showImage = showImage;
    }

    public void setImage(String image)
    {
        this.image  = image;
    }
    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getId() {
        return id;
    }

    public String getCn_content() {
        return cn_content;
    }

    public String getHk_content() {
        return hk_content;
    }

    public String getEn_content() {
        return en_content;
    }

    public int getShowImage() {
        return showImage;
    }

    public String getImage()
    {
        return image;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

}
