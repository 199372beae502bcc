/*
 * Wraps a zcloud zCommand parsed from protobuf bytes, exposing its header fields (command id,
 * type, generic and zips command names) and its general or zips command bodies through plain
 * getters.
 */
package com.prinevia.zips;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prinevia.zips.zcloud.ZipsZcloud;

public class CommandHelper {

    public com.prinevia.zcloud.common.Zcloud.zCommand zCloudCommand;



    public CommandHelper (com.prinevia.zcloud.common.Zcloud.zCommand zCommand){
        this.zCloudCommand = zCommand;
    }

    /**
     * Malformed bytes make parseFrom throw InvalidProtocolBufferException, so no helper is built;
     * every getter then reads the same parsed message without further checks.
     */
    public static CommandHelper getCommandHelper(byte[] buff) throws InvalidProtocolBufferException {
        com.prinevia.zcloud.common.Zcloud.zCommand zCloudCommand= com.prinevia.zcloud.common.Zcloud.zCommand.parseFrom(buff);
        return new CommandHelper(zCloudCommand);
    }

    /**
     * Each header getter goes through getHeader(), so they all read one header of the stored
     * message.
     */
    public String getCommandId(){
        return zCloudCommand.getHeader().getCommandId();
    }

    public com.prinevia.zcloud.common.Zcloud.command_type getCommandType(){
        return zCloudCommand.getHeader().getType();
    }

    public com.prinevia.zcloud.common.Zcloud.zGeneralCommand getGeneralCmd(){
        return zCloudCommand.getGeneralCmd();
    }

    public com.prinevia.zcloud.common.Zcloud.generic_command_names getGenericType(){
        return zCloudCommand.getHeader().getGenericType();
    }

    public ZipsZcloud.zIPSCommand getZipsCmd(){
        return zCloudCommand.getZipsCmd();
    }

    public ZipsZcloud.zips_command_names getZipsCommand(){
        return zCloudCommand.getHeader().getZipsCommand();
    }
}
