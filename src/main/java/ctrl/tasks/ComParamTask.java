/*
 * Builds and runs a request that reads parameters from a device or writes them to it. The list of
 * parameters comes either from a caller or from a per-TaskId switch in the constructor. The
 * constructor copies that list into pendingParamList and queues the first packet. Each reply is
 * handled in parseInputPacket, which removes the acknowledged or decoded parameters from
 * pendingParamList. While any remain, taskContinue builds the next packet from them and sends it.
 * The task ends in RESP_OK once the list is empty, or in RESP_ERROR after repeated empty replies.
 */
package ctrl.tasks;

import static rep.Parameter.*;
import static util.XPrintF.*;

import codes.BiteMatrix;

import ctrl.MAIN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.omg.CORBA.IntHolder;

import rep.Parameter;

import util.Common;
import util.Settings;

public class ComParamTask extends ComTask {
  /**
   * Trace output from xtprintfn throughout this class is printed only when this global debug flag
   * is set.
   */
  @Override public boolean isTest()
  {
    return MAIN.DEBUG_PARAM_TASKS;
  }
  public final static String HEADER="PARAMS: ";
  /**
   * Fixed at construction, after read-only filtering, and used only as the denominator in progress
   * messages.
   */
  public final int totalParametersRequested;
  public int totalParametersReceived=0;
  /**
   * The first packet queued by a constructor; its bytes are dumped next to a reply that fails to
   * decode.
   */
  private Packet sendedPacket;
  boolean split;
  boolean write;
  boolean result=true;
  List<Parameter> reqParamList=new ArrayList<>();
  /**
   * Parameters not yet acknowledged (writes) or received (reads); the task succeeds when this list
   * becomes empty.
   */
  List<Parameter> pendingParamList;
  /**
   * Parameters carried by the most recently built packet; an Ok reply to a write removes exactly
   * these from the pending list.
   */
  List<Parameter> trxParamList;
  int totalPackets;
  /**
   * Counts replies that yielded no parameters; four of them end the task as failed.
   */
  int retryCnt;

  /**
   * Arrays.asList gives a fixed-size list, so READ_TEST_PARAMS copies it into an ArrayList before
   * more entries are appended.
   */
  private static List<Parameter> testParamList=Arrays.asList(DEVICE_ID, DEVICE_NAME, SYS_COMPILATION_DATE, SYS_FIRMWARE_REVISION, RTC_SEC, TIMER_S);

  public ComParamTask(TaskId id)
  {
    this(id,false);
  }

  /**
   * Uses the caller's list as given, with no read-only filtering and no added
   * SYS_FIRMWARE_REVISION; the task id is UNDEF_PARAMS.
   */
  public ComParamTask(ArrayList<Parameter> parameterList, boolean write) {
    super(TaskId.UNDEF_PARAMS,false);
    this.write=write;
    reqParamList=parameterList;
    totalParametersRequested=reqParamList.size();
    pendingParamList=new ArrayList<>(reqParamList);
    sendedPacket=buildOutPacket();
    addOutPacket(sendedPacket);
  }
  /**
   * Passes a fresh copy of the requested list, so the new task and this one do not share
   * reqParamList.
   */
  public ComParamTask createNewTask()
  {
    return new ComParamTask(new ArrayList<>(reqParamList),write);
  }
  public ComParamTask(TaskId id, boolean test)
  {
    super(id,test);
    // IDLE has no parameter set and is rejected outright.
    if(id==TaskId.IDLE) throw new IllegalArgumentException();
    // Direction comes from the enum name: WRITE_RTC gives a write, while READ_… and
    // GET_SW_VER_SETTINGS give reads.
    write=id.name().startsWith("WRITE");

    // Cases that only append keep DEVICE_NAME first in a read; cases that assign a new list drop
    // it.
    if(!write) reqParamList.add(DEVICE_NAME);

    switch(id)
    {
      case READ_TEST_PARAMS:
      {
        // The copy is needed because later code appends to this list.
        reqParamList=new ArrayList<>(testParamList);
        xtprintfn(isTest(), HEADER, "New ComParamTask: READ_TEST_PARAMS, requesting %d params: ", reqParamList.size());
      }
      break;

      case READ_BASIC_STATUS:
      {
        reqParamList.addAll(Arrays.asList(DEVICE_NAME, DEVICE_ID, SYS_FIRMWARE_REVISION, RTC_SEC, TIMER_S, PSWD_HASH_1, MODEM_PHONE_ID, POWER_VOLTAGE_M_V, POWER_CURRENT_M_A, POWER_TEMP_0));
        reqParamList.addAll(Arrays.asList(DB_NEXT_IDX, DB_FREE_RECORD, DB_START, DB_END));
      }
      break;
      // RTC_SEC is the whole payload here; it is the one case exempted from the RTC_SEC removal
      // below.
      case WRITE_RTC: reqParamList=new ArrayList<>(Arrays.asList(RTC_SEC));
        break;
      case READ_ALARM_LINES_CONFIG:
      case WRITE_ALARM_LINES_CONFIG:
      {
        // Each loop adds eight entries derived from the line-0 parameter by offset, one per index
        // 0..7.
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_LINE_0_TYPE,i));
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_LINE_0_DELAY_DS,i));
        reqParamList.add(ADC_TIMED_INPUTS_SENS_DS);
        reqParamList.add(SYS_ARMING_DELAY_S);
        reqParamList.add(SYS_DISARMING_DELAY_S);
        reqParamList.add(TIMER_S);
        reqParamList.add(QUIET_LINES);
        reqParamList.add(BLOCKED_LINES);
        reqParamList.add(LINE1_CLIP_BLOCKING);
        reqParamList.add(LINE2_CLIP_BLOCKING);
        reqParamList.add(OPTIONS_WORD);
        reqParamList.add(DEVICE_ID);
      }
      break;
      case READ_TRIGGER_LEVELS:
      case WRITE_TRIGGER_LEVELS:
      {
        reqParamList=getAllStartingWith("ADC_LVL_");
        if(write)
        {
          // These two levels are kept for reads but left out of a write of the trigger levels.
          reqParamList.remove(Parameter.ADC_LVL_EOL1_LO_M_V);
          reqParamList.remove(Parameter.ADC_LVL_EOL2_HI_M_V);
        }
      }
      break;
      case READ_PARAMS_ALL:
      case WRITE_PARAMS_ALL:
      {
        reqParamList=getAll();
      }
      break;
      case READ_ALARM_LINES_STATUS:
      {
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_CURR_COND_TYPE,i));
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_LINE_0_VOLTAGE_M_V,i));
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_RESET_S,i));
        for(int i=0;i<8;i++) reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_TIMEOUT_B,i));
        reqParamList.add(RTC_SEC);
        reqParamList.add(TIMER_S);
        reqParamList.add(SYS_TAMPER);
        reqParamList.addAll(Arrays.asList(SYS_ENTERING, SYS_ENTRY_TRIG_TIME_S, SYS_ARMING_TRIG_TIME_S, SYS_ARMED, SYS_ARMING, SILENCED_MASK));
      }
      break;
      case READ_POWER_CONFIG:
      case WRITE_POWER_CONFIG:
      {
        reqParamList=getAllStartingWith("POWER_");
      }
      break;
      case READ_DEBUG_STATUS:
      case READ_DEBUG_CONFIG:
      case WRITE_DEBUG_CONFIG:
      {
        reqParamList=getAllStartingWith("SYS_DEBUG_");
      }
      break;
      case READ_OUTPUT_CONFIG:
      case WRITE_OUTPUT_CONFIG:
      {
        reqParamList=getAllStartingWith("OUTPUT_");
        reqParamList.addAll(getAllStartingWith("SYS_OUTPUT_"));
        reqParamList.add(TIMER_S);
        reqParamList.add(BLOCKED_LINES);
        reqParamList.add(LINE1_CLIP_BLOCKING);
        reqParamList.add(LINE2_CLIP_BLOCKING);
      }
      break;
      case READ_MODEM_CONFIG:
      case WRITE_MODEM_CONFIG:
      {
        reqParamList=getAllStartingWith("MODEM_");
        // MODEM_PHONE_ID is taken out of the prefix group here and is read or written by the
        // own-number tasks instead.
        reqParamList.remove(MODEM_PHONE_ID);
        reqParamList.addAll(Arrays.asList(SYS_TEST_INTERVAL_S,POWER_NO_ACC_ALARM_DELAY_S,SYS_HIDDEN_TEST_INTERVAL_E,CLOCK_SYNC_INTERVAL_S,PIN_CODE));
        reqParamList.add(OPTIONS_WORD);
        reqParamList.add(CLIENTACCESS);
        // This condition depends on the firmware revision value stored by an earlier read, so it
        // is evaluated against whatever that read left in SYS_FIRMWARE_REVISION.
        if(MAIN.fullControl && SYS_FIRMWARE_REVISION.value>=130) reqParamList.add(OUTDATED_EVENTS);
      }
      break;
      case READ_REMOTE_CONFIG:
      case WRITE_REMOTE_CONFIG:
      {
        reqParamList=getAllStartingWith("KEELOQ_REMOTE_");
        reqParamList.add(OPTIONS_WORD);
      }
      break;
      case READ_REMOTE_STATUS:
      {
        reqParamList=getAllStartingWith("KEELOQ_REMOTE_");
      }
      break;
      case READ_MODEM_COMMAND:
      case WRITE_MODEM_COMMAND:
      {
        reqParamList.add(MODEM_TMPCODE);
        reqParamList.add(SYS_DEBUG_MODEM);
        reqParamList.add(MODEM_COMMAND);
      }
      break;
      case WRITE_TEST:
      {
        reqParamList.add(TEST_TRIGGER);
        reqParamList.add(TEST_PARAM);
      }
      break;
      case WRITE_PASSWORD:
      {
        reqParamList.add(PSWD_HASH_1);
      }
      break;
      case READ_OWN_NUMBER_STATUS:
      {
        reqParamList.add(MODEM_PHONE_ID);
        reqParamList.add(MY_NUMBER_SETTINGS);
        reqParamList.add(SYS_FLAGS);
      }
      break;
      case WRITE_OWN_NUMBER:
      {
        reqParamList.add(MODEM_PHONE_ID);
      }
      break;
      case WRITE_OWN_NUMBER_SETTINGS:
      {
        reqParamList.add(MY_NUMBER_SETTINGS);
      }
      break;
      case READ_DIALER_SETTINGS:
      case WRITE_DIALER_SETTINGS:
      {
        reqParamList.add(DIAL_CONFIRMATION_FROM_STATION);
        reqParamList.add(DIAL_NUM1);
        reqParamList.add(DIAL_NUM2);
        reqParamList.add(DIAL_ACTIVE_FILT);
        reqParamList.add(DIAL_MIN_TIME_CODE);
        reqParamList.add(DIAL_MAX_TIME_CODE);
        reqParamList.add(DIAL_TIMEOUT_TO_RESET_PROTOCOL);
      }
      break;
      case READ_DIALER_STATUS:
      {
        reqParamList.add(DIAL_TEL_STATUS);
        reqParamList.add(DIAL_CID_PROTOCOL_STATUS);
        reqParamList.add(DIAL_CID_SHORTEST_TIME_CODE);
        reqParamList.add(DIAL_CID_LONGEST_TIME_CODE);
        reqParamList.add(DIAL_CID_AVARAGE_TIME_CODE);
        reqParamList.add(DIAL_DTMF_CODE_WATCHER);
        reqParamList.add(DIAL_RELAY);
        reqParamList.add(DIAL_SENSOR_T1);
        reqParamList.add(DIAL_SENSOR_TIP);
      }
      break;
      case READ_REMOTES_SETTINGS:
      case WRITE_REMOTES_SETTINGS:
      {
        // Adds four parameters for each of six remotes, 24 in all, interleaved per remote.
        for(int i=0;i<6;i++) {
          reqParamList.add(offset(KEELOQ_REMOTE_0_NAME,i));
          reqParamList.add(offset(KEELOQ_REMOTE_0_FUN_0,i));
          reqParamList.add(offset(KEELOQ_REMOTE_0_FUN_1,i));
          reqParamList.add(offset(KEELOQ_REMOTE_0_SERIAL_NO,i));
        }
        reqParamList.add(OPTIONS_WORD);
      }
      break;
      case READ_BASIC_POWER_SETTINGS:
      case WRITE_BASIC_POWER_SETTINGS:
      {
        reqParamList.add(ADC_LVL_BAT_LO_M_V);
        reqParamList.add(ADC_LVL_BAT_HI_M_V);
        reqParamList.add(POWER_LOW_BAT_ALARM_DELAY);
        reqParamList.add(BATTERY_ALARM_INTERVAL);
        reqParamList.add(POWER_NO_ACC_ALARM_DELAY_S);
        // The two extra power parameters are included only when the firmware revision read earlier
        // is above 210.
        if(SYS_FIRMWARE_REVISION.getValue()>210) {
          reqParamList.add(POWER_BAT_TEST_PERIOD_M);
          reqParamList.add(P_POWERUP);
        }
        }
      break;
      case READ_INPUT_STATUS:
      {
        for (int i = 0; i < 8; i++)
          reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_CURR_COND_TYPE, i));
        for (int i = 0; i < 8; i++)
          reqParamList.add(offset(Parameter.ADC_LINE_0_VOLTAGE_M_V, i));
        reqParamList.add(SYS_TAMPER);
        reqParamList.add(SILENCED_MASK);
        // With MAIN.isCA set, the reset and timeout values of all eight lines and the arming state
        // are added to the plain input status.
        if(MAIN.isCA){
          for (int i = 0; i < 8; i++)
            reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_RESET_S, i));
          for (int i = 0; i < 8; i++)
            reqParamList.add(offset(Parameter.ADC_ALARM_LINE_0_TIMEOUT_B, i));
          reqParamList.addAll(Arrays.asList(SYS_ENTERING, SYS_ENTRY_TRIG_TIME_S, SYS_ARMING_TRIG_TIME_S, SYS_ARMED, SYS_ARMING, SILENCED_MASK,RTC_SEC, TIMER_S));
        }
      }
      break;
      case READ_INPUT_SETTINGS:
      case WRITE_INPUT_SETTINGS:
      {
        for(int i=0; i<8;i++) reqParamList.add(offset(Parameter.ADC_LINE_0_TYPE,i));
        for(int i=0; i<8;i++) reqParamList.add(offset(Parameter.ADC_LINE_0_DELAY_DS,i));
        reqParamList.add(QUIET_LINES);
        reqParamList.add(BLOCKED_LINES);
        if(MAIN.isCA){
          reqParamList.add(SYS_ARMING_DELAY_S);
          reqParamList.add(SYS_DISARMING_DELAY_S);
          reqParamList.add(ADC_TIMED_INPUTS_SENS_DS);
          reqParamList.add(EVENT_ON_RESET_LINE);
          reqParamList.add(ADC_LVL_EOL_RESISTORS_H_W);
        }
      }
      break;
      case READ_OUTPUT_STATUS:
      {
        reqParamList.addAll(Arrays.asList(SYS_OUTPUT_0_STATE_BITS,SYS_OUTPUT_1_STATE_BITS));
        if(MAIN.fullControl) reqParamList.addAll(Arrays.asList(SYS_OUTPUT_0_TOGGLE_TIME_US,SYS_OUTPUT_1_TOGGLE_TIME_US,TIMER_S));
      }
      break;
      case READ_OUTPUT_SETTINGS:
      case WRITE_OUTPUT_SETTINGS:
      {
        reqParamList.addAll(Arrays.asList(OUTPUT_0_TYPE,OUTPUT_1_TYPE));
        reqParamList.addAll(Arrays.asList(OUTPUT_0_DURATION_MS,OUTPUT_1_DURATION_MS));
        reqParamList.add(BLOCKED_LINES);
        reqParamList.add(LINE1_CLIP_BLOCKING);
        reqParamList.add(LINE2_CLIP_BLOCKING);
        // Both conditions must hold: revision at least 150 and MAIN.isCA set.
        if(SYS_FIRMWARE_REVISION.getValue()>=150)
          if(MAIN.isCA) {
            reqParamList.addAll(Arrays.asList(OUT_IMPULSDURATION1, OUT_IMPULSDURATION2, OUT_IMPULSOFFDURATION1, OUT_IMPULSOFFDURATION2));
          }
      }
      break;
      case READ_PHONES_SETTINGS:
      case WRITE_PHONES_SETTINGS:
      {
        if(SYS_FIRMWARE_REVISION.getValue()>210)reqParamList.add(P_EXTTESTS);
        reqParamList.addAll(Arrays.asList(MODEM_PHONE_SMS_0,MODEM_PHONE_SMS_1));
        reqParamList.addAll(Arrays.asList(MODEM_PHONE_PROG_0,MODEM_PHONE_PROG_1,MODEM_PHONE_PROG_2));
        for(int i=0; i<10;i++) reqParamList.add(offset(MODEM_PHONE_USER_0,i));
        reqParamList.add(MODEM_PHONE_TO_GROUP_MAP);
        reqParamList.add(CLIENTACCESS);
        reqParamList.add(OPTIONS_WORD);
      }
      break;      
      // There is no break here, so a read of the modem settings also collects every parameter of
      // the WRITE_MODEM_SETTINGS case below.
      case READ_MODEM_SETTINGS:
      {
        reqParamList.add(MODEM_TIMEOUT_RETURN_TO_SERVER_1_MIN);
        reqParamList.add(MODEM_TIMEOUT_REPORT_GLOBAL_S);
      }
      case WRITE_MODEM_SETTINGS:
      {
        reqParamList.addAll(Arrays.asList(PIN_CODE));
        reqParamList.add(SYS_TEST_SIGNALINFO);
        reqParamList.addAll(Arrays.asList(MODEM_UDP_SERVER_1_DOMAIN,MODEM_UDP_SERVER_1_PORT,MODEM_UDP_SERVER_2_DOMAIN,MODEM_UDP_SERVER_2_PORT));
        reqParamList.addAll(Arrays.asList(MODEM_APN_NAME,MODEM_APN_USER,MODEM_APN_PWD));
        reqParamList.addAll(Arrays.asList(SYS_HIDDEN_TEST_INTERVAL_E,MODEM_RETRIES_UDP,MODEM_TIMEOUT_UDPCONFIRM_S,MODEM_TIMEOUT_SMSCONFIRM_S,SYS_TEST_INTERVAL_S,MODEM_NONCON_MALF_ON_DELAY));
        reqParamList.addAll(Arrays.asList(MODEM_ALARM_SPAM_LIMIT_VALUE_N,MODEM_ALARM_SPAM_LIMIT_WINDOW_M,MODEM_ALARM_SPAM_LIMIT_BLACKOUT_M));
        reqParamList.add(OPTIONS_WORD);
        reqParamList.addAll(Arrays.asList(MODEM_CONTROL_SERVER_DOMAIN,MODEM_CONTROL_SERVER_PORT));
        if(MAIN.fullControl) reqParamList.addAll(Arrays.asList(MODEM_CONNECTION_TEST_INTERVAL_S,OUTDATED_EVENTS));
      }
      break;
      case READ_MODEM_STATUS:
      {
        // Runs for connections 0 and 1, adding four parameters each.
        for(int i=0;i<=1;i++){
          reqParamList.add(offset(MODEM_CONNECTION_0_IP,i));
          reqParamList.add(offset(MODEM_CONNECTION_0_PORT,i));
          reqParamList.add(offset(MODEM_CONNECTION_0_STATE,i));
          reqParamList.add(offset(MODEM_CONNECTION_0_BITFIELDS,i));
        }
          reqParamList.addAll(Arrays.asList(MODEM_STATE,TIMER_S,SYS_GMTSYNC_OFFSET_S,MODEM_IMEI));
          reqParamList.addAll(Arrays.asList(MODEM_REG,MODEM_CSQ,MODEM_OPERATOR,MODEM_CONNECTION_TEST_INTERVAL_S,SYS_LAST_CONNECTION_TEST_TIME_S));
          reqParamList.addAll(Arrays.asList(SYS_TOTAL_HIDDEN_TESTS_SENT,SYS_HIDDEN_TEST_INTERVAL_E,SYS_LAST_HIDDEN_TEST_TIME_S,SYS_LAST_TEST_TIME_S, SYS_TEST_INTERVAL_S));
          reqParamList.addAll(Arrays.asList(SYS_TOTAL_SMSSENT,SYS_TOTAL_SMSRECEIVED,SYS_TOTAL_BYTES_SENT,SYS_TOTAL_BYTES_RECEIVED,SYS_LAST_RECEPTION_TIME_S,SYS_LAST_CONNECTED_TIME_S,SYS_TOTAL_CONNECTED_TIME_S,SYS_LAST_DISCONNECTED_TIME_S));
        if(MAIN.fullControl) {
          reqParamList.addAll(Arrays.asList(CLOCK_SYNC_INTERVAL_S,SYS_GMTSYNC_TIMER_S,SYS_LATITUDE,SYS_LONGITUDE));
          reqParamList.addAll(Arrays.asList(MODEM_COM,MODEM_DELAY_MS,MODEM_TIMESTAMP_S,MODEM_STEP,MODEM_RETRY_CNT,SYS_TOTAL_MODEM_RESETS));
        }
      }
      break;      
      case READ_POWER_STATUS:
      {
        reqParamList.addAll(Arrays.asList(POWER_VOLTAGE_M_V,POWER_TARGET_VDC_M_V,POWER_CURRENT_M_A,POWER_DAC,POWER_TEMP_0,POWER_BAT_VOLTAGE_M_V,POWER_BAT_CURRENT_M_A,POWER_CURRENT_LIMIT_M_A));
      }
      break;
      case READ_POWER_SETTINGS:
      case WRITE_POWER_SETTINGS:
      {
        reqParamList.add(POWER_MAX_CURRENT_M_A);
        reqParamList.add(POWER_CT_CNT);
        // Eight iterations add a temperature and a current for each index, 16 parameters after the
        // two counters.
        for(int i=0;i < 8;i++) {
          reqParamList.add(offset(POWER_CT_0_TEMP_D_C, i));
          reqParamList.add(offset(POWER_CT_0_CURRENT_M_A,i));
        }
      }
      break;
      case GET_SW_VER_SETTINGS:
      {
        reqParamList.add(SYS_FIRMWARE_REVISION);
        reqParamList.add(DEVICE_NAME);
      }
      break;
      case READ_VITIAL_SETTINGS:
      {
        reqParamList.addAll(Arrays.asList(DEVICE_NAME, DEVICE_ID, SYS_FIRMWARE_REVISION, RTC_SEC, TIMER_S, PSWD_HASH_1, MODEM_PHONE_ID, POWER_VOLTAGE_M_V, POWER_CURRENT_M_A, POWER_TEMP_0));
        reqParamList.addAll(Arrays.asList(DB_NEXT_IDX, DB_FREE_RECORD, DB_START, DB_END));
    }
      break;
    }

    // Appended to every list built by this constructor, before the read-only filtering below.
    reqParamList.add(SYS_FIRMWARE_REVISION);

    // check if only available params are requested
    reqParamList.remove(UNDEFINED_PARAM);

    // For a write, every parameter marked readOnly is dropped, so only writable values are sent.
    if (write) removeReadOnlyParams();

    if (write && getId()!=TaskId.WRITE_RTC) reqParamList.remove(RTC_SEC);  // remove technical field from params to be written, except for WRITE_RTC action

    // Counted after all removals, so it matches what pendingParamList starts with.
    totalParametersRequested=reqParamList.size();
    xtprintfn(isTest(), HEADER, Common.colorCyan,"Task %s: total parameters to transfer: %d", getId().name(), reqParamList.size());
    pendingParamList=new ArrayList<>(reqParamList);
    // Only the first packet is built here; later packets come from taskContinue as replies arrive.
    sendedPacket=buildOutPacket();
    addOutPacket(sendedPacket);
  }

  /**
   * Collects the read-only entries first and then calls removeAll, which removes every occurrence,
   * so the list is never changed while it is being iterated.
   */
  private void removeReadOnlyParams()
  {
    List<Parameter> roList=new ArrayList<>();
    for(Parameter p:reqParamList) if(p.readOnly) roList.add(p);
    reqParamList.removeAll(roList);
  }

  /**
   * Takes parameters from the front of pendingParamList in order until a limit is hit. For reads,
   * only the 100-entry cap applies, so 250 pending parameters go out as 100, 100 and 50. For
   * writes, the byte limit also applies: if MAX_LEN were 1040 and every parameter were 100 bytes
   * long, the eleventh would give 16+1000+100 > 1040, so each packet would carry ten.
   */
  private Packet buildOutPacket()
  {
    // Counts every packet built, including resends after empty replies.
    totalPackets++;
    xtprintfn(isTest(),HEADER,"ComParamTask.buildPacket(): id:%s #:%d paramCnt: %d", getId().getName(), totalPackets, pendingParamList.size());
    trxParamList=new ArrayList<>();
    int len=0;
    for(Parameter p:pendingParamList) {
      xtprintf(isTest(),HEADER, p.name()+"; ");
      // 16 bytes of header plus parameter data must fit in a 1040 byte packet
      if(write && 16 + len + p.length() > Packet.MAX_LEN){
        break;
      }
      if(trxParamList.size()==100) break;
      trxParamList.add(p);
      // len grows only for writes, because a query carries no values and so the byte limit never
      // stops a read.
      if(write) len += p.length();
    }
    xtprintfn(isTest(), HEADER, "\nRequesting %s %d/%d parameters", trxParamList.size()==pendingParamList.size()?"all":"part", trxParamList.size(), pendingParamList.size());
    // Writes send values as ParamValues; reads send a ParamQuery that names the wanted parameters.
    return new Packet().buildParamPacket(write?Packet.Type.ParamValues:Packet.Type.ParamQuery,trxParamList);
  }

  public void taskSuccess()
  {
    xtprintfn(isTest(), HEADER, "%s TASK COMPLETED", getName());
    setState(ComTask.State.RESP_OK);
  }
  public void taskFailed()
  {
    xeprintfn(HEADER+"%s TASK FAILED",getName());
    setState(ComTask.State.RESP_ERROR);
  }

  /**
   * Rebuilds from the current pendingParamList, so after an empty reply the same parameters are
   * requested again.
   */
  public void taskContinue()
  {
    addOutPacket(buildOutPacket());
    sendNextPacket();
  }

  @Override
  public void parseInputPacket()
  {
    Packet inPacket=getLastInPacket();
    Packet.Type type=inPacket.getType();
    if(type==Packet.Type.ParamValues || type==Packet.Type.ParamValuesPart || type==Packet.Type.Ok)
    {
      // For writes, Ok acknowledges the packet just sent; the parameters still pending go in the
      // next packet, and the task succeeds once none are left.
      if(write && type == Packet.Type.Ok) {
        // Only the parameters of the packet just acknowledged count as written; the rest stay
        // pending.
        for(Parameter p:trxParamList) pendingParamList.remove(p);
        if(!pendingParamList.isEmpty()) {
          taskContinue();
          return;
        }
        taskSuccess();
        return;
      }

      List<Integer> raw=inPacket.raw;
      // A packet must hold at least the header and the one-byte parameter count read next.
      if(raw.size()<Packet.HEADER_LEN+1) throw new RuntimeException("Invalid param packet length");

      // parameter count follows the 12 byte header
      IntHolder oPos=new IntHolder(Packet.HEADER_LEN);
      // get8 reads one byte and advances oPos, so decoding starts right after the count.
      int paramCnt=BiteMatrix.get8(raw,oPos);
      xtprintfn(isTest(), HEADER, "Decoding %d parameters from packet %s", paramCnt, inPacket.toString());

      List<Parameter> receivedParams= new ArrayList<>();
      for(int i=0;i<paramCnt;i++){
        // Each call decodes one parameter at oPos and moves oPos past it; the result is compared
        // below by identity with the Parameter constants.
        Parameter p=Parameter.loadFromBites(raw,oPos, isTest(), false);
        if(p==null) {
          String errorData = "";
          for (Integer val : inPacket.raw)
            errorData += String.format("%02X ", val);
          xeprintfn("abnormal packet row data: " + errorData);
          errorData = "";
          for (Integer val : sendedPacket.raw)
            errorData += String.format("%02X ", val);
          xeprintfn("task packet row data: " + errorData);
        }
        // A decoded device name is handed to MAIN for checking against the expected device.
        if( p==DEVICE_NAME) {
          MAIN.verifyDeviceName(p.valueToString());
        }
        //Check the FW version and if not compatible then just show msg and quit
        if(p==Parameter.SYS_FIRMWARE_REVISION && (p.value > MAIN.MAX_FW_VERSION || p.value < MAIN.MIN_FW_VERSION)){
          // check version of a connected device
          String ver=String.format("%.2f",p.value/100.0).replace(',','.');
          String name = Settings.deviceName;
          // Shows a blocking error dialog telling the user that the terminal and the device
          // firmware versions do not match and that the terminal will close.
          JOptionPane.showMessageDialog(MAIN.frame,
                  "<HTML><CENTER>Wersja terminala jest niezgodna z wersją oprogramownia nadajnika. " +
                          "<BR>Wersja oprogramowania podłączonego nadajnika to "+name +"v"+ ver +
                          "<BR>Proszę pobrać terminal ze strony www.vendor.example " +
                          "<BR>Terminal zostanie zamknięty.</CENTER></HTML>","Zła wersja oprogramowania nadajnika",JOptionPane.ERROR_MESSAGE);
          // Ends the whole application with status 0 as soon as the dialog is dismissed.
          System.exit(0);
        }
        if(p!=null)
          receivedParams.add(p);
        else {
          if(isTest()) xeprintfn("\nParameter %d decode error",i);
          // The first parameter that fails to decode stops the loop; whatever follows it in the
          // packet is not read.
          break;
        }
      }

      // An empty reply is retried by resending the pending parameters. After the first three empty
      // replies the messages say attempts 2, 3 and 4; the fourth empty reply fails the task.
      // retryCnt is a total over the whole task.
      if(receivedParams==null || receivedParams.size()==0){
        xeprintfn("\nParameter task response error! "+super.getId());
        retryCnt++;
        if(retryCnt >=4){
          xeprintfn(Common.colorRed,"\rFour failures, giving up.");

          taskFailed();
        }
        else {
          xeprintfn(Common.colorRed,"\rRetrying, attempt %d",retryCnt +1);
          taskContinue();
        }
        return;
      }

      int packetParamCnt=receivedParams.size();
      totalParametersReceived+=packetParamCnt;
      // Each received parameter is taken off the pending list; parameters the device did not
      // return stay pending for the next packet.
      for(Parameter p:receivedParams) pendingParamList.remove(p);
      int cnt=pendingParamList.size();
      xtprintfn(isTest(), HEADER,"Received %d out of %d requested parameters, %d in this packet%s",
              totalParametersReceived,totalParametersRequested,packetParamCnt,cnt>0?String.format(", waiting for %d more.",cnt):"");

      if(cnt>0){
        taskContinue();
        return;
      }
      taskSuccess();
    }
    else {
      // Packet types other than parameter values, parts or Ok are left to ComTask's own handling.
      super.parseInputPacket();
    }

  }

}
