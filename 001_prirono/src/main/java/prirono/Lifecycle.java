package prirono;

public interface Lifecycle extends Action {

}
