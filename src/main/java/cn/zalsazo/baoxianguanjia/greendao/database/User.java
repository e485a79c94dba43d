/*
 * Serializable entity that holds a database key, a user Uid and seven int version fields, with
 * plain getters and setters and no logic. DBHelper.insertUser matches rows by Uid and copies the
 * stored key into the incoming User, so greenDAO updates that row instead of inserting another.
 */
package cn.zalsazo.baoxianguanjia.greendao.database;

import java.io.Serializable;

public class User implements Serializable{


    /**
     * The User's id.
     */
    private Long id;

    /**
     * The User's uid.
     */
    private int Uid;

    /**
     * The M_version.
     */
    private int M_version;

    /**
     * The P_version
     */
    private int P_version;

    /**
     * The F_version
     */
    private int F_version;

    /**
     * The H_version
     */
    private int H_version;

    /**
     * The I_version
     */
    private int I_version;

    /**
     * The N_version
     */
    private int N_version;

    /**
     * The C_version
     */
    private int C_version;

    /**
     * A fixed serial id keeps previously serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -676588973132067924L;

    /**
     * Leaves id null and every int field at 0.
     */
    public User(){

    }

    /**
     * Sets only the key; Uid and the version fields stay 0.
     */
    public User(Long id){
        this.id = id;
    }

    /**
     * Assigns every field in declaration order: the key first, then Uid, then the seven versions.
     */
    public User(Long id, int uid, int m_version, int p_version, int f_version,
                int h_version, int i_version, int n_version, int c_version){
        this.id = id;
        this.Uid = uid;
        this.M_version = m_version;
        this.P_version = p_version;
        this.F_version = f_version;
        this.H_version = h_version;
        this.I_version = i_version;
        this.N_version = n_version;
        this.C_version = c_version;
    }

    public Long getId(){
        return id;
    }

    public void setId(Long id){
        this.id = id;
    }

    /**
     * DBHelper compares this with == to find an existing row, which is an exact test because the
     * value is a primitive int.
     */
    public int getUid(){
        return Uid;
    }

    public void setUid(int uid){
        Uid = uid;
    }

    public int getM_version(){
        return M_version;
    }

    public void setM_version(int m_version){
        M_version = m_version;
    }

    public int getP_version(){
        return P_version;
    }

    public void setP_version(int p_version){
        P_version = p_version;
    }

    public int getF_version(){
        return F_version;
    }

    public void setF_version(int f_version){
        F_version = f_version;
    }

    public int getH_version(){
        return H_version;
    }

    public void setH_version(int h_version){
        H_version = h_version;
    }

    public int getI_version(){
        return I_version;
    }

    public void setI_version(int i_version){
        I_version = i_version;
    }

    public int getN_version(){
        return N_version;
    }

    public void setN_version(int n_version){
        N_version = n_version;
    }

    public int getC_version(){
        return C_version;
    }

    public void setC_version(int c_version){
        C_version = c_version;
    }
}
