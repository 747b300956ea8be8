package codes;

public class Device {
}
