/*
 * Holds pId, cId and rId in one shared instance, created by the three-argument getInstace and
 * dropped by clear.
 */
package com.fentera.common.helper;

/**
 * 省市区
 */

public class RegisterHelper {
    private static  RegisterHelper registerHelper;
    private int pId;
    private int cId;
    private int rId;
    private RegisterHelper(int pId,int cId,int rId){
        this.pId = pId;
        this.cId = cId;
        this.rId = rId;
    }

    /**
     * Arguments are ignored once an instance exists, so call clear first to store new ids.
     */
    public static RegisterHelper getInstace(int pId,int cId,int rId){
        if(registerHelper==null){
            registerHelper=  new RegisterHelper(pId,cId,rId);
        }
        return registerHelper;
    }

    /**
     * Returns null until the three-argument form has run, and again after clear.
     */
    public static RegisterHelper getInstace(){
        return registerHelper;
    }
    public int getPId(){
        return pId;
    }
    public int getCId(){
        return  cId;
    }
    public int getRId(){
        return  rId;
    }
    public void clear(){
         registerHelper = null;
    }
}
