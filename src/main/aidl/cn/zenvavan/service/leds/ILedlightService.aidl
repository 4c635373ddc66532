package cn.zenvavan.service.leds;

interface ILedlightService {
    void setLedlightState(int colorType, boolean isTurnOn);
}
