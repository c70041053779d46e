/*
 * Holds two copies of a rectangle's four edges, a current set and a backup set. Each set can be
 * read or written one edge at a time by name ("left", "top", "right", "bottom") or all at once as
 * an array in left, top, right, bottom order. The four-argument constructor fills both sets with
 * the same values, while the no-argument one leaves all eight at 0. No method copies between the
 * sets, so callers decide when to back up or restore. Names are case-sensitive: an unknown name
 * makes getters return 0 and setters do nothing.
 */
package com.gallador.rgb.util;

public class ViewPosRecord {
    private int  left_current;
    private int  top_current;
    private int  right_current;
    private int  bottom_current;

    private int  left_backup;
    private int  top_backup;
    private int  right_backup;
    private int  bottom_backup;

    public ViewPosRecord(){

    }


    public ViewPosRecord(int left ,int top, int right, int bottom){
        left_current = left;
        top_current = top;
        right_current = right;
        bottom_current = bottom;
        left_backup = left;
        top_backup = top;
        right_backup = right;
        bottom_backup = bottom;
    }
    /**
     * A null str throws NullPointerException, since equals is called on it.
     */
    public int getCurrent(String str){
        if(str.equals("left")){
            return left_current;
        }else if(str.equals("top")){
            return top_current;
        }else if(str.equals("right")){
            return right_current;
        }else if(str.equals("bottom")){
            return bottom_current;
        }
        return 0;
    }

    /**
     * Builds a new array on each call, so changing it does not alter the record.
     */
    public int[] getCurrent(){
        int [] temp = new int[4];
            temp[0] = left_current;
            temp[1] = top_current;
            temp[2] = right_current;
            temp[3] = bottom_current;
        return temp;
    }

    public void setCurrent(String  str, int data){
        if(str.equals("left")){
             left_current = data ;
        }else if(str.equals("right")){
            right_current = data ;
        }else if(str.equals("top")){
            top_current = data;
        }else if(str.equals("bottom")){
            bottom_current = data;
        }
    }

    /**
     * An array shorter than 4 is ignored entirely, and elements after index 3 are unused; {1, 2,
     * 3} leaves current unchanged.
     */
    public void setCurrent(int [] datas){
        if(datas.length < 4){
            return;
        }
        left_current = datas[0] ;
        top_current = datas[1] ;
        right_current = datas[2];
        bottom_current = datas[3];
    }


    public void setBackup(String  str, int data){
        if(str.equals("left")){
            left_backup = data ;
        }else if(str.equals("right")){
            right_backup = data ;
        }else if(str.equals("top")){
            top_backup = data;
        }else if(str.equals("bottom")){
            bottom_backup = data;
        }
    }

    /**
     * Same length rule as setCurrent(int[]): fewer than 4 values changes nothing.
     */
    public void setBackup(int [] datas){
        if(datas.length < 4){
            return;
        }
        left_backup = datas[0] ;
        top_backup = datas[1] ;
        right_backup = datas[2];
        bottom_backup = datas[3];
    }

    public int getBackup(String str){
        if(str.equals("left")){
            return left_backup;
        }else if(str.equals("right")){
            return right_backup;
        }else if(str.equals("top")){
            return top_backup;
        }else if(str.equals("bottom")){
            return bottom_backup;
        }
        return 0;
    }


    /**
     * Returns a fresh copy, so callers cannot change the backup through it.
     */
    public int[] getBackup(){
        int [] temp = new int[4];
        temp[0] = left_backup;
        temp[1] = top_backup;
        temp[2] = right_backup;
        temp[3] = bottom_backup;
        return temp;
    }


}
