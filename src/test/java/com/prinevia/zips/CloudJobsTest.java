/*
 * Checks both directions of the cloud link through shadows that keep static lists. The first test
 * builds a generic command and a ZIPS sinkhole command. It checks that CommandHelper parses the
 * sinkhole bytes back to the same header fields and payload. It then feeds three byte arrays to
 * ShadowZcloud and expects the command interpreter shadow to have recorded exactly the two valid
 * ones, in delivery order. The second test raises a USB-debugging threat through the detection
 * tester, mitigates it, and decodes the single event ShadowZcloud recorded.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinevia.shadows.ShadowCommandInterpreter;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.generic_command_names;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zCommandHeader;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zGeneralCommand;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs between the app and the cloud: commands the cloud sends (libzcloud hands their bytes to Zcloud.cloudCommand)
 * and events the app reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    @Test
    public void commandsFromTheCloudReachTheCommandInterpreter() throws Exception {
        // The generic command carries the unknown generic name and an empty general payload, so
        // the interpreter is expected to receive that empty zGeneralCommand as its command.
        zCommand generic = zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setCommandId("cmd-1")
                        .setType(command_type.GENERIC_COMMAND)
                        .setGenericType(generic_command_names.GENERIC_COMMAND_UNKNOWN))
                .setGeneralCmd(zGeneralCommand.newBuilder())
                .build();
        ZipsZcloud.zIPSCommand sinkhole = ZipsZcloud.zIPSCommand.newBuilder()
                .setSinkholeSettings(ZipsZcloud.SinkholeSettings.newBuilder()
                        .addSinkholeIncludedDomains("blocked.example"))
                .build();
        // The header type is ZIPS_COMMAND with the sinkhole name, and the payload is the
        // zIPSCommand built above; the parse checks below expect header and payload to come back
        // as set here.
        zCommand zips = zCommand.newBuilder()
                .setHeader(zCommandHeader.newBuilder().setCommandId("cmd-2")
                        .setType(command_type.ZIPS_COMMAND)
                        .setZipsCommand(ZipsZcloud.zips_command_names.SINKHOLE_SETTINGS_COMMAND))
                .setZipsCmd(sinkhole)
                .build();

        // CommandHelper reads the header and payload of the bytes the cloud sends
        CommandHelper parsed = CommandHelper.getCommandHelper(zips.toByteArray());
        assertEquals(command_type.ZIPS_COMMAND, parsed.getCommandType());
        assertEquals(ZipsZcloud.zips_command_names.SINKHOLE_SETTINGS_COMMAND, parsed.getZipsCommand());
        assertEquals("cmd-2", parsed.getCommandId());
        assertEquals(sinkhole, parsed.getZipsCmd());

        // There are three deliveries with the invalid one in the middle. The size of 2 below means
        // index 0 is the generic command and index 1 the sinkhole command, with no entry for the
        // invalid bytes between them.
        ShadowZcloud.deliverCommand(generic.toByteArray());
        ShadowZcloud.deliverCommand(new byte[]{(byte) 0xff, 0x01});   // not a zCommand: dropped
        ShadowZcloud.deliverCommand(zips.toByteArray());

        // names and commands are parallel lists: position i in each belongs to the same delivered
        // command.
        assertEquals(2, ShadowCommandInterpreter.commands.size());
        assertEquals(generic_command_names.GENERIC_COMMAND_UNKNOWN, ShadowCommandInterpreter.names.get(0));
        assertEquals(generic.getGeneralCmd(), ShadowCommandInterpreter.commands.get(0));
        assertEquals(ZipsZcloud.zips_command_names.SINKHOLE_SETTINGS_COMMAND, ShadowCommandInterpreter.names.get(1));
        assertEquals(sinkhole, ShadowCommandInterpreter.commands.get(1));
    }

    @Test
    public void mitigatingAThreatReportsItToTheCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.USB_DEBUGGING_ON);
        Threat threat = ThreatUtil.getActiveThreats(ThreatType.USB_DEBUGGING_ON).get(0);
        // The list is cleared after the threat is raised, so any event sent while raising it does
        // not count; the size check below then expects exactly one event, from the mitigation.
        ShadowZcloud.events.clear();

        // what the engine does once the threat's condition has cleared
        threat.setMitigated(context);

        assertEquals(1, ShadowZcloud.events.size());
        zEvent event = zEvent.parseFrom(ShadowZcloud.events.get(0));
        assertEquals(ZipsZcloud.zips_event_names.EVENT_THREAT_MITIGATED, event.getHeader().getZipsEvent());
        assertEquals(threat.getThreatUUID(), event.getZipsEvent().getThreatMitigated().getThreatUuid());
        // Mitigation also removes the threat from the active list, not only reports it.
        assertTrue(ThreatUtil.getActiveThreats(ThreatType.USB_DEBUGGING_ON).isEmpty());
    }
}
